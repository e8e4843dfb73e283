/*
 * One mutable static field holds the build's profile; it starts as prod and is read at run time.
 */
package app;

import com.meltatec.crm.networks.Profile;

/**
 * The build's environment. ToastUtils.debugShow shows its toasts in every environment but prod,
 * so a user build stays on prod.
 */
public class EnvConfig {

    public static Profile env = Profile.prod;
}
