/*
 * Holds a receipt's id, name, date, item count, total price and status. The total price is kept as
 * text rather than a number. Only name, item count and total price have setters, so id, date and
 * status can be set only through the full constructor and stay null after the no-argument one.
 */
package com.prilevio.compracomigo.model;

public class Receipt{
    private Long id;
    private String name;
    private Long date;
    private Integer itemCount;
    private String totalPrice;
    /**
     * Integer code with no setter; it is fixed when the receipt is built.
     */
    private Integer status;

    public Receipt(){}
    /**
     * Item count and total price come before date, and status is last.
     */
    public Receipt(Long id, String name, Integer itemCount,String totalPrice, Long date, Integer status){
        this.id = id;
        this.name = name;
        this.itemCount = itemCount;
        this.totalPrice = totalPrice;
        this.date = date;
        this.status = status;
    }

    public Long getId() {
        return id;
    }

    public void setItemCount(Integer itemCount) {
        this.itemCount = itemCount;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setTotalPrice(String totalPrice) {
        this.totalPrice = totalPrice;
    }

    public Integer getItemCount() {
        return itemCount;
    }

    public String getTotalPrice() {
        return totalPrice;
    }

    public Long getDate() {
        return date;
    }

    public Integer getStatus() {
        return status;
    }
}
