/*
 * Supplies data points with chosen values to the trap and asset tests: a DataModel subclass whose
 * ten getters each read one property from a map that the constructor fills.
 */
package mod.adm.rules.action;

import com.tektools.datamodel.DataModel;

import java.util.HashMap;
import java.util.Map;

/**
 * A data point as other modules collect it, with the properties that the trap actions read.
 */
public class TestDataPoint extends DataModel
{
	private static final long serialVersionUID = 1L;

	/**
	 * Values by property name; a getter whose name was not passed returns null.
	 */
	private final Map<String, String> m_Values = new HashMap<String, String>();

	/**
	 * Property names and values, in pairs.
	 */
	public TestDataPoint(String... namesAndValues)
	{
		// Takes names and values in pairs; an odd count throws ArrayIndexOutOfBoundsException on
		// the last name.
		for (int i = 0; i < namesAndValues.length; i += 2)
			m_Values.put(namesAndValues[i], namesAndValues[i + 1]);
	}

	/**
	 * Each getter returns the value given under its own property name; new
	 * TestDataPoint("deviceName", "host1") gives host1 here and null from the other nine.
	 */
	public String getDeviceName() { return m_Values.get("deviceName"); }
	public String getDeviceIP() { return m_Values.get("deviceIP"); }
	public String getAdditionalInfo() { return m_Values.get("additionalInfo"); }
	public String getMatchingPattern() { return m_Values.get("matchingPattern"); }
	public String getLogFileName() { return m_Values.get("logFileName"); }
	public String getMessage() { return m_Values.get("message"); }
	public String getDate() { return m_Values.get("date"); }
	public String getTime() { return m_Values.get("time"); }
	public String getServerType() { return m_Values.get("serverType"); }
	public String getSeverity() { return m_Values.get("severity"); }
}
