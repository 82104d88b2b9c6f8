package psdi.configure;

/**
 * Stand-in for the host upgrade tool's constants interface, which can't be had here. The scripts
 * implement it but read none of its members, so it holds none.
 */
public interface UpgConstants
{
}
