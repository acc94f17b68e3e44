/*
 * Public-field menu entry: name, image resource and URL, and a Class reference.
 */
package org.valdara.ValdaraModel;

import java.io.Serializable;

public class MallMenuItem implements Serializable {
    public String name;
    public int imgRes;
    public String imgUrl;
    public Class<?> cls;
}
