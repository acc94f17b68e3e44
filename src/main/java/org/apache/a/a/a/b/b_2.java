package org.apache.a.a.a.b;

import org.apache.a.a.a.a.a.c_2;

/**
 * Adds nothing of its own; every argument goes unchanged to c_2's constructor.
 */
public class b_2 extends c_2
{
  private static final long serialVersionUID = -8588141348846281332L;

  /**
   * Constructor.
   *
   * @param name String
   * @param desc String
   * @param argc int
   * @param mutable boolean
   */
  public b_2(String name, String[] desc, int argc,
      boolean mutable)
  {
    super(name, desc, argc, mutable);
  }
}
