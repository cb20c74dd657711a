package com.valnetia.roamreaderunifiedapi.emvreaders;

import com.valnetia.roamreaderunifiedapi.constants.Parameter;

/**
 * Supports validation for parameters associated with specific commands.
 */
final class ParameterRule {

    private Parameter parameter;
    private boolean required;

    /**
     * @param par Parameter to be validated.
     * @param req whether the parameter is required (true) or optional (false).
     */
    public ParameterRule(Parameter par, boolean req) {
        // equals is not overridden, so rules are compared by identity and a set keeps two rules
        // for the same parameter.
        parameter = par;
        required = req;
    }

    public final Parameter getParameter() {
        return parameter;
    }

    public final boolean isRequired() {
        return required;
    }
}
