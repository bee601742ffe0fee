package com.prilevio.compracomigo.model;

/**
 * Id, date and status have no setters. Only this full constructor sets them; otherwise they stay
 * null.
 */
public class Receipt{
    private Long id;
    private String name;
    private Long date;
    private Integer priority;
    private String note;
    private Integer status;

    public Receipt(){}
    /**
     * Priority and note come before date, and status is last.
     */
    public Receipt(Long id, String name, Integer priority,String note, Long date, Integer status){
        this.id = id;
        this.name = name;
        this.priority = priority;
        this.note = note;
        this.date = date;
        this.status = status;
    }

    public Long getId() {
        return id;
    }

    public void setPriority(Integer priority) {
        this.priority = priority;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public Integer getPriority() {
        return priority;
    }

    public String getNote() {
        return note;
    }

    public Long getDate() {
        return date;
    }

    public Integer getStatus() {
        return status;
    }
}
