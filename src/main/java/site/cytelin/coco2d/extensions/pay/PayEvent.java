package site.cytelin.coco2d.extensions.pay;

/**
 * Posted on EventBus when the pay page closes: respCode 200 when paid, -1 otherwise.
 */
public class PayEvent {
    public int respCode;

    public PayEvent(int respCode) {
        this.respCode = respCode;
    }
}
