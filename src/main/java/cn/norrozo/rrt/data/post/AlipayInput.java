package cn.norrozo.rrt.data.post;

/**
 * Payment request; price is a plain double with no currency or unit set here.
 */
public class AlipayInput {

    /**
     * body : string
     * price : 0
     * subject : string
     * tradeType : string
     */

    public String body;
    public double price;
    public String subject;
    public String tradeType;
}
