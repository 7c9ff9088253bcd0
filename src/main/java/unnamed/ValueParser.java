/*
 * Holds a group of package-visible fields and picks values from comma-separated number lists.
 * pickValue reparses its list on every call and, with a chance of one in playProbablity, returns
 * the list's next entry, using one cursor for step lists and another for all other lists.
 */
package unnamed;

final class ValueParser
{

	public ValueParser()
	{
		otherIndex = (byte)0;
		stepIndex = (byte)0;
	}

	public final void setMaxValue(int i)
	{
		// Clamps maxValue to at most 100, with no lower bound.
		if (((maxValue = i) > 100))
			maxValue = 100;		
	}

	// Parses a comma-separated list of numbers; with a chance of 1 in playProbablity
	// returns the next value of the list in turn, otherwise -1.
	public final int pickValue(String vStr, byte playProbablity, boolean isStepPath)
	{		
		// vStr must not be empty, or charAt(0) throws.
		if (vStr.charAt(0) == '0' && vStr.length() == 1)
			return -1;
		byte nVal = 1;
		int tempNum = 0;
		for (byte iCounter = 0; iCounter < vStr.length(); iCounter++)
			if (vStr.charAt(iCounter) == ',')
				nVal++;

		int tmpX[] = new int[nVal];
		byte nCounter = 0;
		byte tmpStart = 0;
		byte tmpSPos = 0;
		byte tmpEPos = 1;

		// Each comma closes one number, and the last number is parsed after the loop: "12,5,30"
		// yields 12, 5 and 30.
		for (tmpSPos = nCounter; tmpSPos < vStr.length() - 1; tmpSPos++)
		{
			if (vStr.charAt(tmpSPos) == ',')
			{   
				tmpX[nCounter] = Integer.parseInt(vStr.substring(tmpStart, tmpStart
						+ tmpEPos - 1));
				System.out.println((new StringBuffer()).append(
						"tmpX[").append(nCounter).append("] = ").append(
						tmpX[nCounter]).toString());
				nCounter++;
				tmpStart = (byte)(tmpSPos + 1);
				tmpEPos = 0;
			}
			tmpEPos++;
		}

		tmpX[nCounter] = Integer.parseInt(vStr.substring(tmpStart, tmpStart
				+ tmpEPos));
		System.out.println((new StringBuffer()).append("tmpX[").append(
				nCounter).append("] = ").append(tmpX[nCounter]).toString());
		if (playProbablity != 0)
		{
			tempNum = -1;
			if (isStepPath)
			{
				// A cursor advances only on a hit and is shared by every list, so with "12,5,30"
				// and stepIndex 4 a hit returns 5.
				if (Math.abs(MainCanvas.random.nextInt()) % playProbablity == 0)
					tempNum = tmpX[stepIndex++ % nVal];
			} 
			else if (Math.abs(MainCanvas.random.nextInt()) % playProbablity == 0)
				tempNum = tmpX[otherIndex++ % nVal];
		} 
		else
		{
			tempNum = -1;
		}
		return tempNum;
	}

	int maxValue;
	private int otherIndex;
	public int stepIndex;
	String name, title, intro, greeting, reply, farewell;
	int moneyLow, step, moneyHigh;
	byte type;

}
