/*
 * Value pairing an activity component with a time and a float weight, whose equals, hashCode and
 * toString all cover the three fields. The string constructor parses a flattened component name;
 * when unflattenFromString returns null, the component is null, which equals and hashCode both
 * allow.
 */
package com.fenvetor.missouri;

import android.content.ComponentName;

import java.math.BigDecimal;

public final class WeightedActivity
{
	public final ComponentName component;
	public final long time;
	public final float weight;

	public final boolean equals(Object object)
	{
		boolean flag = true;
		if (this == object)
			return flag;
		if (object == null)
		{
			flag = false;
			return flag;
		}
		if (getClass() != object.getClass())
		{
			flag = false;
			return flag;
		}
		WeightedActivity other = (WeightedActivity)object;
		if (component == null)
		{
			if (other.component != null)
			{
				flag = false;
				return flag;
			}
		} else if (!component.equals(other.component))
		{
			flag = false;
			return flag;
		}
		// Time compares by exact long value.
		if (time != other.time)
		{
			flag = false;
			return flag;
		} else if (Float.floatToIntBits(weight) != Float.floatToIntBits(other.weight))
		{
			flag = false;
			return flag;
		}
		return flag;
	}

	public final int hashCode()
	{
		int result;
		if (component == null)
			result = 0;
		else
			result = component.hashCode();
		// The component hash, plus 31, is combined with the time folded to int by xoring its high
		// and low halves, then with the weight's bits.
		result += 31;
		return (31 * (31 * result + (int)(time ^ time >>> 32)) + Float.floatToIntBits(weight));
	}

	public final String toString()
	{
		StringBuilder stringbuilder = new StringBuilder();
		stringbuilder.append("[");
		stringbuilder.append("; activity:").append(component);
		stringbuilder.append("; time:").append(time);
		// BigDecimal prints the float's exact binary value, so a weight of 0.1f appears as
		// 0.100000001490116119384765625.
		stringbuilder.append("; weight:").append(new BigDecimal(weight));
		stringbuilder.append("]");
		return stringbuilder.toString();
	}
	
	public WeightedActivity(ComponentName Component, long Time, float Weight)
	{
		component = Component;
		time = Time;
		weight = Weight;
	}
	
	public WeightedActivity(String componentName, long Time, float Weight)
	{
		this(ComponentName.unflattenFromString(componentName), Time, Weight);
	}
}
