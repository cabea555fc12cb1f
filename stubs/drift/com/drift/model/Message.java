/*
 * Stand-in for Message of the Drift chat SDK (drift.com.drift), which no registry this build
 * reaches serves. A chat message; the app's code only passes it along with its attachments.
 */
package drift.com.drift.model;

public class Message {
}
