/*
 * Represents one shopping list entry as a mutable bean with the same eight fields and constructor
 * order as CartItem. Values set through the constructor or setters come back unchanged through the
 * getters, with no validation, conversion or defaults.
 */
package com.prilevio.compracomigo.model;

/**
 * Holder for one shopping list entry. Boxed fields stay null until set, so check them before
 * unboxing.
 */
public class ShoppingItem{
    private Long id;
    private String name;
    private String description;
    /**
     * Price is plain text and nothing here parses or checks it, so code that totals entries must
     * parse it and cope with null or malformed text.
     */
    private String price;
    private Integer priceType;
    private Integer quantity;
    private Integer category;
    private Integer status;

    public ShoppingItem(){}

    /**
     * Takes quantity before price and priceType, which differs from the field order.
     * Positional calls must follow this parameter list.
     */
    public ShoppingItem(Long id, String name, String description, Integer quantity, String price, Integer priceType, Integer category, Integer status){
        this.id = id;
        this.name = name;
        this.description = description;
        // Because priceType, category and status are all Integer, a positional call that mixes
        // them up compiles and stores the codes in the wrong fields. Only swapping quantity and
        // price would fail to compile.
        this.price = price;
        this.priceType = priceType;
        this.quantity = quantity;
        this.category = category;
        this.status = status;
    }

    public Long getId() {
        return id;
    }

    public void setQuantity(Integer quantity) {
        this.quantity = quantity;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setPriceType(Integer priceType) {
        this.priceType = priceType;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public void setCategory(Integer category) {
        this.category = category;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public Integer getQuantity() {
        return quantity;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public String getPrice() {
        return price;
    }

    public Integer getPriceType() {
        return priceType;
    }

    public Integer getCategory() {
        return category;
    }

    public Integer getStatus() {
        return status;
    }
}
