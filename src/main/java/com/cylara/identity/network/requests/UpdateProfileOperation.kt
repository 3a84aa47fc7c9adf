/*
 * A closed set of single-field changes that a profile update can carry.
 */
package com.cylara.identity.network.requests

/** One change of a profile update: a field set to a new value, or cleared. */
internal sealed class UpdateProfileOperation(val field: UpdateProfileField) {
    class StringOperation(val type: UpdateProfileOperationType, field: UpdateProfileField, val value: String) :
        UpdateProfileOperation(field)

    /**
     * The argument order differs from StringOperation, with value first here, so use named
     * arguments when switching from one to the other.
     */
    class IntOperation(val value: Int, field: UpdateProfileField, val type: UpdateProfileOperationType) :
        UpdateProfileOperation(field)

    class DeleteOperation(field: UpdateProfileField) : UpdateProfileOperation(field)
}

internal enum class UpdateProfileOperationType { REPLACE }
