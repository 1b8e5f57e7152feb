/*
 * Topic subtype that adds no fields or methods of its own.
 */
package io.valralor.android.request.model;

public class Subtopic extends Topic {
}
