/*
 * Parses text into numbers or booleans, returning the caller's default instead of throwing when
 * the text is null, empty or not parseable.
 */
package cn.com.zalneza.fall.utils;

/**
 * 	类描述：params解析
 * 
 */
public class NumberUtil 
{
	/**
	 * Radix values for the radix-taking parseInt and parseLong overloads.
	 */
	public static final int RADIX_DECIMAL = 10;
	public static final int RADIX_HEX =	16;
	/**
	 * 解析int，参数为空或无法解析时返回默认值
	 * 
	 * @param param
	 * @param defaultvalue
	 * @return
	 */
	public static int parseInt(String param , int defaultvalue)
	{
		int iret = defaultvalue;
		try 
		{
			// Integer.parseInt does not trim, so " 12" returns the default, as does an
			// out-of-range value such as 3000000000.
			if ( null != param && !"".equals(param)) 
			{
				iret = Integer.parseInt(param);
			}
			
		} catch (Exception ex) 
		{			
		}
		return iret;
	}
	
	/**
	 * 解析double，参数为空或无法解析时返回默认值
	 * 
	 * @param param
	 * @param defaultvalue
	 * @return 
	 */
	public static double parseDouble(String param , double defaultvalue)
	{
		double iret = defaultvalue;
		try
		{
			// Double.parseDouble ignores surrounding whitespace and accepts forms like 1e3, which
			// returns 1000.0.
			if(null != param && !"".equals(param))
			{
				iret = Double.parseDouble(param);
			}
			
		} catch (Exception ex)
		{
			
		}
		return iret;
	}
	/**
	 * 按指定进制解析int，参数为空或无法解析时返回默认值
	 * 
	 * @param param
	 * @param radix
	 * @param defaultvalue 
	 * @return
	 */
	public static int parseInt(String param,int radix,int defaultvalue)
	{
		int iret = defaultvalue;
		try 
		{
			if ( null != param && !"".equals(param)) 
			{
				// With RADIX_HEX, ff gives 255; an invalid radix also throws inside the try and
				// yields the default.
				iret = Integer.parseInt(param,radix);
			}
			
		} catch (Exception ex) 
		{			
		}
		return iret;
	}
	
	
	
	/**
	 * 解析long，参数为空或无法解析时返回默认值
	 * 
	 * @param param
	 * @param defaultvalue
	 * @return
	 */
	public static long parseLong(String param,long defaultvalue)
	{
		long lret = defaultvalue;
		try 
		{
			if ( null != param && !"".equals(param)) 
			{
				lret = Long.parseLong(param);
			}
			
		} catch (Exception ex) 
		{			
		}
		return lret;
	}
	
	/**
	 * 按指定进制解析long，参数为空或无法解析时返回默认值
	 * 
	 * @param param
	 * @param radix
	 * @param defaultvalue
	 * @return
	 */
	public static long parseLong(String param,int radix,long defaultvalue)
	{
		long lret = defaultvalue;
		try 
		{
			if ( null != param && !"".equals(param)) 
			{
				lret = Long.parseLong(param,radix);
			}
			
		} catch (Exception ex) 
		{			
		}
		return lret;
	}
	
	/**
	 * 解析boolean，参数为空时返回默认值
	 * 
	 * @param param
	 * @param defaultvalue
	 * @return
	 */
	public static boolean parseBoolean(String param, boolean defaultvalue)
	{
		boolean bret = defaultvalue;
		try 
		{
			if ( null != param && !"".equals(param)) 
			{
				// Any non-empty text other than true in any letter case gives false, not the
				// default: yes returns false.
				bret = Boolean.parseBoolean(param);
			}
			
		} catch (Exception ex) 
		{
			
		}
		return bret;
	}
}
