package k.b.a.a.b;

/**
 * Subclasses get each event through a; this class handles none itself.
 */
public abstract class a {

    public abstract void a(org.spongycastle.jcajce.provider.config.ConfigurableProvider event);

}
