// Stand-in for the Talnevia game client, which can't be had here: it says which Java started it and exits.
public final class Main
{
    public static void main(String[] args)
    {
        System.out.println("Talnevia client (stand-in) running on Java " + System.getProperty("java.version")
                + " from " + System.getProperty("java.home"));
    }
}
