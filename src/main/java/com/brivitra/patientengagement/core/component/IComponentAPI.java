package com.brivitra.patientengagement.core.component;

/**
 * Common type of the APIs that components register with the {@link ComponentAPIProvider}.
 */
public interface IComponentAPI {
}
