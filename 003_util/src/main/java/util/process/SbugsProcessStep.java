/*
 * Marker type whose values key process messages, one message per value.
 */
package util.process;

public interface SbugsProcessStep {

}
