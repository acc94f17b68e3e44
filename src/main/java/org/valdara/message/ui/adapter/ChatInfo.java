package org.valdara.message.ui.adapter;

import java.io.Serializable;

/**
 * The goods or order a helpdesk chat is about, passed to the chat screens as the "info" extra and
 * sent as the chat's first card.
 */
public class ChatInfo implements Serializable {
    public String logo;
    public String orderNo;
    public String title;
    public String model;
    public String price;
    public boolean isOrder;
}
