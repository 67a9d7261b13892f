/* Stand-in for the Play Billing consume parameters. */
package app.measurement.tasks;

public final class ConsumeParams {
    /** Purchase token to consume. */
    public String a;
}
