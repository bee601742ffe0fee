/*
 * Holds one pantry entry as a mutable bean whose fields are set through the constructor or setters
 * and read back unchanged. Nothing here computes the amount to buy, so code deriving it must unbox
 * both quantities and guard against null.
 */
package com.prilevio.compracomigo.model;

/**
 * Quantity minus quantityC is the amount still to buy. A result of zero or less yields no cart
 * item.
 */
public class PantryItem{
    private Long id;
    private String name;
    private String description;
    private Integer quantity;
    /**
     * Example: quantity 5 with quantityC 2 leaves 3 to buy, while quantityC 6 gives -1.
     */
    private Integer quantityC;
    private Integer category;

    public PantryItem(){}
    /**
     * Order matches the columns PantryDatabase.readItem reads: id, name, description, quantity,
     * quantityC, category.
     */
    public PantryItem(Long id, String name, String description, Integer quantity,Integer quantityC, Integer category){
        this.id = id;
        this.name = name;
        this.description = description;
        // Quantity and quantityC are adjacent Integer parameters, so a swapped positional call
        // still compiles and inverts the difference, giving 2 minus 5 instead of 5 minus 2.
        this.quantity = quantity;
        this.quantityC = quantityC;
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

    public void setQuantityC(Integer quantityC) {
        this.quantityC = quantityC;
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

    public Integer getQuantity() {
        return quantity;
    }

    public Integer getQuantityC() {
        return quantityC;
    }

    public Integer getCategory() {
        return category;
    }
}
