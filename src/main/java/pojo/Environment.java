package pojo;

/**
 * Environment Strings
 * <p>
 */
public enum Environment {
	/**
	 * Declaration order fixes ordinal(): DEVELOPMENT is 0 and ANYOTHER is 4.
	 */
	DEVELOPMENT, TESTING, PRE_PROD, PROD, ANYOTHER
}
