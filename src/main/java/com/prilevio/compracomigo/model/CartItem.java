package com.prilevio.compracomigo.model;

/**
 * Holder for one cart row. Boxed fields stay null until set, so check them before unboxing.
 */
public class CartItem {
    private Long id;
    private String name;
    private String description;
    private String brand;
    private Integer quantityBought;
    private Integer quantity;
    private Integer category;
    private Integer position;

    public CartItem() {
    }

    /**
     * Takes quantity before brand and quantityBought, which differs from the field order.
     * Positional calls must follow this parameter list.
     */
    public CartItem(Long id, String name, String description, Integer quantity, String brand, Integer quantityBought, Integer category, Integer position) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.brand = brand;
        this.quantityBought = quantityBought;
        this.quantity = quantity;
        this.category = category;
        this.position = position;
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

    public void setQuantityBought(Integer quantityBought) {
        this.quantityBought = quantityBought;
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

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public Integer getQuantity() {
        return quantity;
    }

    public void setPosition(Integer position) {
        this.position = position;
    }

    public String getBrand() {
        return brand;
    }

    public Integer getQuantityBought() {
        return quantityBought;
    }

    public Integer getCategory() {
        return category;
    }

    public Integer getPosition() {
        return position;
    }
}
