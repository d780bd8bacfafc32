/*
 * Declares an empty singleton object with no members or behavior.
 */
package com.evnozo.Interlocution.utils

object Placeholder
