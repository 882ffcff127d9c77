/*
 * Serves a row-major array, kept by reference, as a grid, so later changes to the array show
 * through; the width comes from row 0.
 */
package at.grid.data.grid;

/**
 * A grid held in memory as values[y][x].
 */
public class DataGrid extends AbstractDataGrid
{
	private final double[][] values;

	public DataGrid(double[][] values)
	{
		this.values = values;
	}

	@Override
	public int getWidth()
	{
		return this.values[0].length;
	}

	@Override
	public int getHeight()
	{
		return this.values.length;
	}

	@Override
	public double getValue(int x, int y)
	{
		return this.values[y][x];
	}
}
