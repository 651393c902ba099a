package eneter.messaging.diagnostic;

/**
 * Stand-in for the messaging library's trace (the library is not served by any registry here).
 * Tracing is off in this stand-in: entering hands out a marker that leaving takes back.
 */
public class EneterTrace
{
    public static EneterTrace entering()
    {
        return new EneterTrace();
    }

    public static void leaving(EneterTrace trace)
    {
    }
}
