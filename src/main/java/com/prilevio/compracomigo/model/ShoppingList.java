/*
 * Holds a shopping list's id, name, date, item count and total price. The total price is stored as
 * text, not as a number. Every field has a setter, and all are boxed, so the no-argument
 * constructor leaves each of them null until it is set.
 */
package com.prilevio.compracomigo.model;

public class ShoppingList{
    private Long id;
    private String name;
    private Long date;
    private Integer count;
    /**
     * Text, so no sums are done on it here.
     */
    private String totalPrice;
    public ShoppingList(){}
    /**
     * Count and total price come before date, so date is the last argument.
     */
    public ShoppingList(Long id, String name, Integer count,String totalPrice, Long date){
        this.id = id;
        this.name = name;
        this.count = count;
        this.totalPrice = totalPrice;
        this.date = date;
    }

    public Long getId() {
        return id;
    }

    public void setCount(Integer count) {
        this.count = count;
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

    public void setDate(Long date) {
        this.date = date;
    }

    public void setTotalPrice(String totalPrice) {
        this.totalPrice = totalPrice;
    }

    public Integer getCount() {
        return count;
    }

    public String getTotalPrice() {
        return totalPrice;
    }

    public Long getDate() {
        return date;
    }
}
