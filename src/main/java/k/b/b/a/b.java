package k.b.b.a;

public class b {
    private static final k.b.a.a.a.b threadLocalEcImplicitlyCaPermission = new k.b.a.a.a.b("SC", "threadLocalEcImplicitlyCa");
    private static final k.b.a.a.a.b ecImplicitlyCaPermission = new k.b.a.a.a.b("SC", "ecImplicitlyCa");
    private static final k.b.a.a.a.b threadLocalDhDefaultParamsPermission = new k.b.a.a.a.b("SC", "threadLocalDhDefaultParams");
    private static final k.b.a.a.a.b dhDefaultParamsPermission = new k.b.a.a.a.b("SC", "DhDefaultParams");

    /**
     * Each thread sees only its own value here, and a thread that never set one reads null.
     */
    private final ThreadLocal<Object> threadLocalEcImplicitlyCa = new ThreadLocal<>();
    private final ThreadLocal<Object> threadLocalDhDefaultParams = new ThreadLocal<>();

}
