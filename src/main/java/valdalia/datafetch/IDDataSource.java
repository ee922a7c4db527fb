package valdalia.datafetch;

/**
 * Where data comes from: the URL of a request and the name it is known by.
 */
public interface IDDataSource
{
	String getUrl();

	String getName();
}
