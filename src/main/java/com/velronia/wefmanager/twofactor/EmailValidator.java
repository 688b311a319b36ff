package com.velronia.wefmanager.twofactor;

import com.velronia.sradef.config.DefaultEmailValidatorForTFA;

/**
 * Email second factor of this application: the framework's own, which Ignition installs only at
 * Enterprise licence level.
 */
public class EmailValidator extends DefaultEmailValidatorForTFA {
}
