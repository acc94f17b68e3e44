/*
 * Pairs a title with a double value in public fields set directly.
 */
package org.valdara.ValdaraModel;

public class FeedbackDataInfo {
    public String title;
    public double value;

    public FeedbackDataInfo() {
    }
}
