/*
 * Converts health messages in both directions between the vmodl LocalizableMessage form given by
 * the status manager and the JAXB HealthMessage form written in the XML response. Each public list
 * method loops over its input and hands each element to a private converter. Key and default text
 * are copied as they are. Arguments pass through LocaleUtil when reading and are unwrapped to
 * their bare values when writing.
 */
package com.vmware.cis.license.server.core.healthstatus.servlet;

import com.vmware.cis.cm.common.jaxb.healthstatus.HealthMessage;
import com.vmware.cis.cm.common.jaxb.healthstatus.ObjectFactory;
import com.vmware.cis.license.common.i18n.LocaleUtil;
import com.vmware.vim.binding.impl.vmodl.LocalizableMessageImpl;
import com.vmware.vim.binding.vmodl.KeyAnyValue;
import com.vmware.vim.binding.vmodl.LocalizableMessage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Helper class for converting between {@link LocalizableMessage} messages and
 * their JAXB health message representation.
 */
public class HealthStatusUtil
{
    /**
     * Shared, stateless factory used only to create HealthMessage instances.
     */
    private static final ObjectFactory               _hmFactory        = new ObjectFactory();

    public static LocalizableMessage newLocalizableMessage(
            String messageKey,
            String defaultMessage,
            Object[] params)
    {
        // A message needs at least a key or a default text; either one alone may still be null.
        if (messageKey == null && defaultMessage == null) {
            throw new IllegalArgumentException("Message key and default message cannot both be null!");
        }
        LocalizableMessage lMessage = new LocalizableMessageImpl();
        lMessage.setKey(messageKey);
        lMessage.setMessage(defaultMessage);
        // LocaleUtil turns each element of params into a message argument.
        lMessage.setArg(LocaleUtil.toLocalizableMessageArgs(Arrays.asList(params)));
        return lMessage;
    }

    public static LocalizableMessage[] toLocalizableMessages(
            List<HealthMessage> jaxbHealthMesssages)
    {
        ArrayList<LocalizableMessage> lMessages = new ArrayList<LocalizableMessage>();
        for (HealthMessage hm : jaxbHealthMesssages) {
            lMessages.add(toLocalizableMessage(hm));
        }
        // Sizing the array from the list gives an empty array for an empty list, not null.
        return lMessages.toArray(new LocalizableMessage[lMessages.size()]);
    }

    public static List<HealthMessage> toJaxbMessages(LocalizableMessage[] localizableMessages)
    {
        ArrayList<HealthMessage> healthMessages = new ArrayList<HealthMessage>();
        // A null array is treated like an empty one, so the caller always gets a list, possibly
        // empty.
        if (localizableMessages != null) {
            for (LocalizableMessage lm : localizableMessages) {
                healthMessages.add(toJaxbMessage(lm));
            }
        }
        return healthMessages;
    }

    // =========================================================================
    // toJaxbXXX && toLocalizableXXX functions
    // =========================================================================

    private static LocalizableMessage toLocalizableMessage(HealthMessage jaxbHealthMessage)
    {
        LocalizableMessage msg = new LocalizableMessageImpl();
        msg.setKey(jaxbHealthMessage.getMessageKey());
        msg.setMessage(jaxbHealthMessage.getDefaultMessage());
        // When the param list is null, the message keeps whatever argument array a fresh
        // LocalizableMessageImpl starts with.
        if (jaxbHealthMessage.getParam() != null) {
            msg.setArg(LocaleUtil.toLocalizableMessageArgs(jaxbHealthMessage.getParam()));
        }
        return msg;
    }

    private static HealthMessage toJaxbMessage(LocalizableMessage lm)
    {
        HealthMessage hm = _hmFactory.createHealthMessage();
        hm.setMessageKey(lm.getKey());
        hm.setDefaultMessage(lm.getMessage());
        // Only the argument values are kept and their keys are dropped. For an argument array of
        // two entries, the param list gets the two values in the same order.
        hm.getParam().addAll(toJaxbMessageArgs(lm.getArg()));
        return hm;
    }

    private static List<Object> toJaxbMessageArgs(KeyAnyValue[] args)
    {
        ArrayList<Object> res = new ArrayList<Object>();
        if (args != null) {
            for (KeyAnyValue arg : args) {
                res.add(toJaxbMessageArg(arg));
            }
        }
        return res;
    }

    private static Object toJaxbMessageArg(KeyAnyValue kv)
    {
        // A null value is rejected rather than written, so one bad argument fails the whole
        // message list conversion.
        if (kv.getValue() == null) {
            throw new IllegalArgumentException("Message argument cannot be null");
        } else {
            return kv.getValue();
        }
    }
}
