/*
 * Type with no fields or methods at all.
 */
package io.valralor.android.request.model;

public class TokenSend {
}
