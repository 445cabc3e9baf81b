var ARTICLES = {
  "ed-001": {
    "art-1": {"headline": "Harbour reopens after the storm", "text": "The harbour opened again this morning after two days of high winds."},
    "art-2": {"headline": "Local bakery wins a prize", "text": "The bakery on Mill Street won the regional bread prize."}
  },
  "ed-002": {
    "art-3": {"headline": "Weekend walks by the river", "text": "Three short walks along the river, each under an hour."}
  }
};
