package com.prilevio.compracomigo.model;

/**
 * Holder for one shopping list. Every field is boxed and stays null after the no-argument
 * constructor.
 */
public class ShoppingList{
    private Long id;
    private String name;
    private Long date;
    private Integer count;
    private String note;
    public ShoppingList(){}
    /**
     * Count and note come before date, so date is the last argument.
     */
    public ShoppingList(Long id, String name, Integer count,String note, Long date){
        this.id = id;
        this.name = name;
        this.count = count;
        this.note = note;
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

    public void setNote(String note) {
        this.note = note;
    }

    public Integer getCount() {
        return count;
    }

    public String getNote() {
        return note;
    }

    public Long getDate() {
        return date;
    }
}
