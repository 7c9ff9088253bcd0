package unnamed;

/**
 * Billing codes looked up from /dcn.bin: destination number (content), message text (address),
 * description, message count, and the free message's number and text.
 */
final class PayInfo {
    String content;
    String address;
    String note;
    int messageCount;
    /**
     * These follow the same swap as above: content is the number, address the text.
     */
    String extraContent;
    String extraAddress;
}
