/*
 * Declares an empty class with no fields, methods or behavior of its own.
 */
package com.orange.scc.activity.common;

public class AccessActivity
{
}
