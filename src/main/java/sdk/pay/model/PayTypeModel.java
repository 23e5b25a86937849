/*
 * Mutable holder for one payment type: its name, its id and its contact details.
 */
package sdk.pay.model;

/** 支付方式(Model)
 */
public final class PayTypeModel {
    // 类型名称
    private String typename = "";
    // 联系方式
    private String contactWay = "";
    // 类型id
    private String typeid;
    /**
     * Leaves typename and contactWay as empty strings but typeid as null.
     */
    public PayTypeModel() {
    }

    /**
     * Arguments come as name, id, contact, which is not the field order; swapping the last two
     * stores them in the wrong fields without any error.
     */
    public PayTypeModel(String typename, String typeid, String contactWay) {
        this.typename = typename;
        this.typeid = typeid;
        this.contactWay = contactWay;
    }
    public String getContactWay() {
        return contactWay;
    }

    public String getTypeid() {
        return typeid;
    }

    public String getTypename() {
        return typename;
    }
    public void setContactWay(String contactWay) {
        this.contactWay = contactWay;
    }

    public void setTypeid(String typeid) {
        this.typeid = typeid;
    }

    public void setTypename(String typename) {
        this.typename = typename;
    }
}
