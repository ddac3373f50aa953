[
 {
  "name": "Mock Test 1",
  "catid": 301,
  "count": 5,
  "points": 0,
  "syllabus": "Full-syllabus sample test: Biology and Physics."
 }
]
