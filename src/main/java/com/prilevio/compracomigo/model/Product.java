/*
 * Holds a product's id, name, description, quantity and category. The category is kept as an
 * integer code. Each value is boxed, so any of them can be null; the no-argument constructor
 * leaves all five null, and each one has a setter, so callers can fill them one by one.
 */
package com.prilevio.compracomigo.model;

public class Product{
    private Long id;
    private String name;
    private String description;
    private Integer quantity;
    private Integer category;

    public Product(){}
    /**
     * Arguments follow the field order: id, name, description, quantity, category.
     */
    public Product(Long id, String name, String description, Integer quantity, Integer category){
        this.id = id;
        this.name = name;
        this.description = description;
        this.quantity = quantity;
        this.category = category;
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

    public void setCategory(Integer category) {
        this.category = category;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public Integer getQuantity() {
        return quantity;
    }

    public Integer getCategory() {
        return category;
    }

}
