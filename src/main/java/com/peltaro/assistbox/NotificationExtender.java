/*
 * Declares an empty class with no fields or methods.
 */
package com.peltaro.assistbox;

public class NotificationExtender
{
}
