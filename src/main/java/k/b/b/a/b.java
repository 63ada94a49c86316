package k.b.b.a;

import org.spongycastle.jcajce.provider.config.ProviderConfigurationPermission;

public class b {
    private static final ProviderConfigurationPermission threadLocalEcImplicitlyCaPermission = new ProviderConfigurationPermission("SC", "threadLocalEcImplicitlyCa");
    private static final ProviderConfigurationPermission ecImplicitlyCaPermission = new ProviderConfigurationPermission("SC", "ecImplicitlyCa");
    private static final ProviderConfigurationPermission threadLocalDhDefaultParamsPermission = new ProviderConfigurationPermission("SC", "threadLocalDhDefaultParams");
    private static final ProviderConfigurationPermission dhDefaultParamsPermission = new ProviderConfigurationPermission("SC", "DhDefaultParams");

    /**
     * Each thread sees only its own value here, and a thread that never set one reads null.
     */
    private final ThreadLocal<Object> threadLocalEcImplicitlyCa = new ThreadLocal<>();
    private final ThreadLocal<Object> threadLocalDhDefaultParams = new ThreadLocal<>();

}
