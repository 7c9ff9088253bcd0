package unnamed;

/**
 * One message of a purchase: its price in fen, the service name, the message text (address) and
 * the destination number (content).
 */
final class PayItem {
    /**
     * Price is in fen, so 100 is one yuan.
     */
    int price;
    String serviceName;
    String address;
    String content;
}
