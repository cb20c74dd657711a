/*
 * Declares which parameters four EMV commands accept and which of them must be present, and checks
 * a caller's parameter map against those rules. The static block puts one set of ParameterRule
 * objects per command into a shared map. findMissingParameter reads the command from the caller's
 * map, looks up its set through getRules and reports a required parameter it cannot find, or null
 * when nothing is missing. The rules are built once at class load and nothing here changes them
 * afterwards.
 */
package com.valnetia.roamreaderunifiedapi.emvreaders;

import com.valnetia.roamreaderunifiedapi.constants.Command;
import com.valnetia.roamreaderunifiedapi.constants.Parameter;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Provides parameter validation per command.
 */
final class CommandParameterRules {

    /**
     * Raw map from Command to a Set of ParameterRule; a command without an entry has no rules, and
     * findMissingParameter then lets it pass.
     */
    private static final Map rulesByCommand = new HashMap();

    static {
        // ParameterRule has no equals or hashCode of its own, so these HashSets compare rules by
        // identity and every add creates a separate entry, even for a repeated parameter.
        Set startTransactionRules = new HashSet();
        startTransactionRules.add(new ParameterRule(Parameter.Command, true));
        startTransactionRules.add(new ParameterRule(Parameter.TransactionCurrencyCode, true));
        startTransactionRules.add(new ParameterRule(Parameter.TransactionType, true));
        // Neither amount form is required, so a start request with no amount at all still passes
        // validation.
        startTransactionRules.add(new ParameterRule(Parameter.AmountAuthorizedNumeric, false));
        startTransactionRules.add(new ParameterRule(Parameter.AmountAuthorizedBinary, false));
        startTransactionRules.add(new ParameterRule(Parameter.AmountOtherNumeric, false));
        startTransactionRules.add(new ParameterRule(Parameter.AmountOtherBinary, false));
        startTransactionRules.add(new ParameterRule(Parameter.TransactionCurrencyExponent, false));
        startTransactionRules.add(new ParameterRule(Parameter.TransactionDate, true));
        startTransactionRules.add(new ParameterRule(Parameter.AcquirerIdentifier, false));
        startTransactionRules.add(new ParameterRule(Parameter.MerchantCategoryCode, false));
        startTransactionRules.add(new ParameterRule(Parameter.MerchantIdentifier, false));
        startTransactionRules.add(new ParameterRule(Parameter.TerminalCountryCode, false));
        startTransactionRules.add(new ParameterRule(Parameter.TerminalIdentification, false));
        startTransactionRules.add(new ParameterRule(Parameter.TerminalRiskManagementData, false));
        startTransactionRules.add(new ParameterRule(Parameter.TransactionTime, false));
        startTransactionRules.add(new ParameterRule(Parameter.TerminalCapabilities, true));
        startTransactionRules.add(new ParameterRule(Parameter.TerminalType, true));
        startTransactionRules.add(new ParameterRule(Parameter.POSEntryMode, false));
        startTransactionRules.add(new ParameterRule(Parameter.AmountReferenceCurrency, false));
        startTransactionRules.add(new ParameterRule(Parameter.TransactionReferenceCurrency, false));
        startTransactionRules.add(new ParameterRule(Parameter.TransactionReferenceCurrencyExponent, false));
        startTransactionRules.add(new ParameterRule(Parameter.AdditionalTerminalCapabilities, true));
        startTransactionRules.add(new ParameterRule(Parameter.TransactionSequenceCounter, false));
        // Required here but optional for EMVTransactionData below; each command's set is checked
        // on its own.
        startTransactionRules.add(new ParameterRule(Parameter.DefaultValueForDDOL, true));
        startTransactionRules.add(new ParameterRule(Parameter.AuthorizationResponseCodeList, true));
        startTransactionRules.add(new ParameterRule(Parameter.TerminalConfiguration, false));
        startTransactionRules.add(new ParameterRule(Parameter.OverallContactlessTransactionLimit, false));
        startTransactionRules.add(new ParameterRule(Parameter.PINEntryDisplayPromptString, false));
        startTransactionRules.add(new ParameterRule(Parameter.ExtraProgressMessageFlag, false));
        startTransactionRules.add(new ParameterRule(Parameter.RetryConfigurationFlag, false));
        startTransactionRules.add(new ParameterRule(Parameter.AcquirerExclusionList, false));
        startTransactionRules.add(new ParameterRule(Parameter.TransactionClass, false));
        // Parameter.Command is required in each set, although findMissingParameter already returns
        // it before any set is read.
        rulesByCommand.put(Command.EMVStartTransaction, startTransactionRules);

        Set enterExternalData = new HashSet();

        enterExternalData.add(new ParameterRule(Parameter.Command, true));
        enterExternalData.add(new ParameterRule(Parameter.AmountAuthorizedBinary, false));
        enterExternalData.add(new ParameterRule(Parameter.AmountAuthorizedNumeric, false));
        enterExternalData.add(new ParameterRule(Parameter.AmountOtherBinary, false));
        enterExternalData.add(new ParameterRule(Parameter.AmountOtherNumeric, false));
        enterExternalData.add(new ParameterRule(Parameter.AmountOfLasttransactionWithSameCard, false));
        enterExternalData.add(new ParameterRule(Parameter.CardIsInTheHotlist, false));
        enterExternalData.add(new ParameterRule(Parameter.TransactionForcedOnline, false));
        enterExternalData.add(new ParameterRule(Parameter.TerminalCountryCode, false));
        // Floor limit, threshold, both target percentages and the three terminal action codes are
        // required for this command, while TerminalCapabilities, which is required to start, is
        // optional here.
        enterExternalData.add(new ParameterRule(Parameter.TerminalFloorLimit, true));
        enterExternalData.add(new ParameterRule(Parameter.TerminalCapabilities, false));
        enterExternalData.add(new ParameterRule(Parameter.ThresholdValue, true));
        enterExternalData.add(new ParameterRule(Parameter.TargetPercentage, true));
        enterExternalData.add(new ParameterRule(Parameter.Maximumtargetpercentage, true));
        enterExternalData.add(new ParameterRule(Parameter.TerminalActionCodeDefault, true));
        enterExternalData.add(new ParameterRule(Parameter.TerminalActionCodeDenial, true));
        enterExternalData.add(new ParameterRule(Parameter.TerminalActionCodeOnline, true));
        enterExternalData.add(new ParameterRule(Parameter.DefaultValueForDDOL, false));
        enterExternalData.add(new ParameterRule(Parameter.DefaultValueForTDOL, false));
        enterExternalData.add(new ParameterRule(Parameter.PINEntryDisplayPromptString, false));
        enterExternalData.add(new ParameterRule(Parameter.VerificationonlyTransactionFlag, false));
        enterExternalData.add(new ParameterRule(Parameter.MasterSessionKeyLocator, false));
        enterExternalData.add(new ParameterRule(Parameter.OnlinePINBlockKeyLocator, false));
        enterExternalData.add(new ParameterRule(Parameter.OnlinePINBlockFormat, false));
        enterExternalData.add(new ParameterRule(Parameter.MACDOL, false));
        enterExternalData.add(new ParameterRule(Parameter.MACData, false));
        enterExternalData.add(new ParameterRule(Parameter.MACInitialisationVector, false));
        rulesByCommand.put(Command.EMVTransactionData, enterExternalData);

        Set completeTransactionRules = new HashSet();
        completeTransactionRules.add(new ParameterRule(Parameter.Command, true));
        // Only the command and the online result are required to complete; issuer scripts and
        // authorization data may be left out.
        completeTransactionRules.add(new ParameterRule(Parameter.ResultofOnlineProcess, true));
        completeTransactionRules.add(new ParameterRule(Parameter.IssuerScript1, false));
        completeTransactionRules.add(new ParameterRule(Parameter.IssuerScript2, false));
        completeTransactionRules.add(new ParameterRule(Parameter.WrapperforIssuerScriptTagWithIncorrectLength, false));
        completeTransactionRules.add(new ParameterRule(Parameter.AuthorizationCode, false));
        completeTransactionRules.add(new ParameterRule(Parameter.AuthorizationResponseCode, false));
        completeTransactionRules.add(new ParameterRule(Parameter.IssuerAuthenticationData, false));
        completeTransactionRules.add(new ParameterRule(Parameter.AuthorizationResponseCodeList, false));
        rulesByCommand.put(Command.EMVCompleteTransaction, completeTransactionRules);

        // Stopping needs nothing beyond the command itself.
        Set stopTransactionRules = new HashSet();
        stopTransactionRules.add(new ParameterRule(Parameter.Command, true));
        stopTransactionRules.add(new ParameterRule(Parameter.AlternateMessageForRemoveCardPrompt, false));
        stopTransactionRules.add(new ParameterRule(Parameter.ContactlessSignatureCheckResult, false));
        rulesByCommand.put(Command.EMVTransactionStop, stopTransactionRules);
    }

    /**
     * Returns Parameter.Command when the map has no command. Otherwise it returns a required
     * parameter absent from the map, or null when all are present or the command has no rule set.
     * Presence is tested with containsKey, so a key mapped to null counts as present, and values
     * are never inspected.
     */
    static Parameter findMissingParameter(Map parameters) {

        // The value must be a Command; any other type under this key throws ClassCastException.
        Command executed = (Command) parameters.get(Parameter.Command);

        if (executed == null) {
            return Parameter.Command;
        } else {

            Set rules = getRules(executed);

            if (rules != null) {
                // HashSet does not keep insertion order, so when several required parameters are
                // missing, the order they were added above does not decide which one is returned;
                // only one is reported per call.
                Iterator it = rules.iterator();
                while (it.hasNext()) {
                    ParameterRule rule = (ParameterRule) it.next();
                    if (rule.isRequired()) {
                        if (!parameters.containsKey(rule.getParameter())) {
                            return rule.getParameter();
                        }
                    }
                }
            }
        }
        // Also reached for a command with no entry in rulesByCommand, so such commands are never
        // rejected.
        return null;
    }

    /**
     * Returns the stored set itself, not a copy, so a caller that changes it changes validation
     * for every later call; returns null for commands without rules.
     */
    static Set getRules(Command command) {

        return (Set) rulesByCommand.get(command);

    }
}
