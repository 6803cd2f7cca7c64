/*
 * Holds the base address that the client test programs append endpoint names to.
 */
package test;

public class ClinetUtils {
	public static final String CLINET_URL="http://localhost:8080/DSPM/";
}
