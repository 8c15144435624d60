package com.dravilor.recyclerview.paginated;

public final class R {
  private R() {
  }

  public static final class attr {
    public static final int loadingEnabled = 0x7f03023e;

    public static final int loadingThreshold = 0x7f03023f;

    private attr() {
    }
  }

  public static final class layout {
    public static final int paginated_loading_row = 0x7f0b00b5;

    private layout() {
    }
  }

  public static final class styleable {
    public static final int[] PaginatedRecyclerView = {
      0x7f03023e, 0x7f03023f
    };
    public static final int PaginatedRecyclerView_loadingEnabled = 0;
    public static final int PaginatedRecyclerView_loadingThreshold = 1;

    private styleable() {
    }
  }
}
