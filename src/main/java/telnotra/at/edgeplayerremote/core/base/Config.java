/*
 * Marker interface with no members for configuration types to implement.
 */
package telnotra.at.edgeplayerremote.core.base;

public interface Config {
}
