/*
 * Holds a named list with its id, date and item count. All four values are boxed, so the
 * no-argument constructor leaves each of them null until a setter fills it.
 */
package com.prilevio.compracomigo.model;

public class CartList{
    private Long id;
    private String name;
    private Long date;
    private Integer count;

    public CartList(){}
    /**
     * Count comes before date here, unlike the order of the fields.
     */
    public CartList(Long id, String name, Integer count, Long date){
        this.id = id;
        this.name = name;
        this.count = count;
        this.date = date;
    }

    public Long getId() {
        return id;
    }

    public void setCount(Integer count) {
        this.count = count;
    }

    public void setId (Long id) {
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

    public Integer getCount() {
        return count;
    }

    public Long getDate() {
        return date;
    }
}
