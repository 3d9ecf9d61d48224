/*
 * Holder of one saved name and its nullable key pid; the constructors build it from the key alone,
 * the name alone (pid stays null) or both, with an accessor for each.
 */
package com.privatro.weact.bean;

/**
 * A name the user keeps for drawing lots.
 */
public class ActUserDrawLotsBean {

    private Long pid;
    private String name;

    public ActUserDrawLotsBean() {
    }

    public ActUserDrawLotsBean(Long pid) {
        this.pid = pid;
    }

    public ActUserDrawLotsBean(Long pid, String name) {
        this.pid = pid;
        this.name = name;
    }

    public ActUserDrawLotsBean(String name) {
        this.name = name;
    }

    public Long getPid() {
        return pid;
    }

    public void setPid(Long pid) {
        this.pid = pid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
