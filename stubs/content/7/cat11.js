[
 {
  "name": "Cell Biology",
  "catid": 101,
  "count": 4,
  "points": 0,
  "syllabus": "Cell theory, prokaryotic and eukaryotic cells, cell organelles, membranes."
 },
 {
  "name": "Human Physiology",
  "catid": 102,
  "count": 3,
  "points": 4,
  "syllabus": "Body fluids and circulation, excretion, immunity."
 },
 {
  "name": "Genetics",
  "catid": 103,
  "count": 0,
  "points": 0,
  "syllabus": "Mendelian inheritance, linkage, sex determination."
 },
 {
  "name": "Cell Identifier",
  "catid": 104,
  "count": 3,
  "points": 0,
  "syllabus": "Identify cell organelles from their function."
 }
]
