package epic.mychart.android.library.messages;

/**
 * A MyChart message; its type says which kind of message is composed.
 */
public class Message {
    /** The kinds of message a patient can send. */
    public enum MessageType {
        kMessageTypeMedicalAdvice,
        kMessageTypeCustomerService
    }
}
