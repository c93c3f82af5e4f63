// The start example: plays the host's part. It boots a station whose drivers folder holds an M-Bus
// network pointed at the address on the command line ("127.0.0.1:<port>" of the meter stand-in for
// the TCP/IP network, or a serial device path for the serial network), and prints the network's
// status and fault cause.
import com.tridium.mbus.BAbstractMbusNetwork;
import com.tridium.mbus.BMbusNetwork;
import com.tridium.mbus.BMbusTcpIpNetwork;

import javax.baja.net.BInternetAddress;
import javax.baja.sys.BStation;

public class MbusStation
{
  public static void main(String[] args) throws Exception
  {
    String address = args.length > 0 ? args[0] : "127.0.0.1:10001";
    BAbstractMbusNetwork network;
    if (address.startsWith("/"))
    {
      BMbusNetwork serial = new BMbusNetwork();
      serial.getSerialPortConfig().setPortName(address);
      network = serial;
    }
    else
    {
      BMbusTcpIpNetwork tcp = new BMbusTcpIpNetwork();
      tcp.setIpAddress(new BInternetAddress(address));
      network = tcp;
    }
    BStation station = new BStation();
    station.getDrivers().add("MbusNetwork", network);
    station.boot();
    Thread.sleep(1000);
    System.out.println(network.getName() + " (" + network.getType() + ") at " + address);
    System.out.println("status:      " + network.getStatus().flagsToString(null));
    System.out.println("fault cause: " + network.getFaultCause());
    System.out.println("comm open:   " + network.getComm().isCommStarted());
    station.shutdown();
    System.exit(0);
  }
}
