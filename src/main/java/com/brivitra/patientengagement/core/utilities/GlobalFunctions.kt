/*
 * Returns false at the first false flag; otherwise returns null.
 */
package com.brivitra.patientengagement.core.utilities

fun anyFalse(vararg statements: Boolean): Boolean? {
    for (statement in statements) {
        if (!statement) {
            return false
        }
    }
    return null
}
