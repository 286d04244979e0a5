package xdc.rov;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the host's xdc.rov.Sections: the readable ranges, kept in the order added.
 */
public class Sections
{
    private final List<String> ranges = new ArrayList<>();

    /*
     *  ======== addSection ========
     */
    public void addSection(long base, long len)
    {
        ranges.add(String.format("0x%x-0x%x", base, base + len));
    }

    /*
     *  ======== toString ========
     *  Lists each range as base-end, in hex.
     */
    public String toString()
    {
        return (String.join(", ", ranges));
    }
}
