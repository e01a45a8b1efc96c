/*
 * Reference data value for an order status that also carries a bitmask of status flags.
 */
package com.peltero.datamodel;

public class MedOrderStatus extends ReferenceDataValue {
  
    /**
     * Each flag is a single bit, so flags combine with OR; FLAGS_NORMAL is zero, with no bit set.
     */
    public static int FLAGS_NORMAL = 0x00000000;
    public static int FLAGS_HELD = 0x00000001;
    public static int FLAGS_DC = 0x00000002;
    public static int FLAGS_EXPIRED = 0x00000004;
    public static int FLAGS_UNVERIFIED = 0x00000008;
    /**
     * The copy constructor does not set it, so a new instance starts at 0, equal to FLAGS_NORMAL.
     */
    private int orderStatusFlags;

    public MedOrderStatus(ReferenceDataValue copy) {
        super(copy);
    }

    /**
     * @return the orderStatusFlags
     */
    public int getOrderStatusFlags() {
        return orderStatusFlags;
    }
    /**
     * @param orderStatusFlags the orderStatusFlags to set
     */
    public void setOrderStatusFlags(int orderStatusFlags) {
        this.orderStatusFlags = orderStatusFlags;
    }

}
