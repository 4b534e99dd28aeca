package org.renvano.internal.cdc.api.sink;

import java.util.Map;

/**
 * Stand-in for the CDC host's sink definition: its parameters.
 */
public record SinkDefinition(Parameters parameters) {
    /** Stand-in for the parameters of a sink: values by name. */
    public record Parameters(Map<String, String> parameters) {
    }
}
