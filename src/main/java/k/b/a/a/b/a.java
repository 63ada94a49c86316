package k.b.a.a.b;

/**
 * Subclasses get each event through a; this class handles none itself.
 */
public abstract class a {

    public abstract void a(k.b.a.a.a.a event);

}
