/*
 * Declares an empty final class with no fields or methods.
 */
package to.vnext.andromeda.ui.search;

public final class AndroidSearchFragment$$ExternalSyntheticBackport0 {}
